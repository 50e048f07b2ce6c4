/*
 * Validates the raw JSON of marked request bodies before Jersey deserializes them. The whole body
 * is read and checked against a draft 7 schema, which is loaded once per target class and then
 * cached. A failing body gets a 400 listing the sorted messages. Otherwise the bytes are replayed
 * as a fresh stream so the normal reader can parse them.
 */
package org.jalrenor.mc.servercommon.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.networknt.schema.JsonSchemaFactory;
import com.networknt.schema.SchemaLocation;
import com.networknt.schema.SpecVersion;
import com.networknt.schema.ValidationMessage;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ReaderInterceptor;
import jakarta.ws.rs.ext.ReaderInterceptorContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Checks a body parameter marked with {@link JsonSchema} against schemas/TYPE.json, TYPE being the
 * simple name of its class, before it is read. A body that fails is a 400 listing what is wrong.
 */
public class JsonSchemaReaderInterceptor implements ReaderInterceptor {
    private static final JsonSchemaFactory SCHEMA_FACTORY = JsonSchemaFactory.getInstance(SpecVersion.VersionFlag.V7);
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Keyed by the parameter's class. ConcurrentHashMap makes computeIfAbsent atomic, so
     * concurrent requests share one loaded schema per class.
     */
    private final Map<Class<?>, com.networknt.schema.JsonSchema> schemas = new ConcurrentHashMap<>();

    @Override
    public Object aroundReadFrom(ReaderInterceptorContext context) throws IOException {
        // Bodies without the JsonSchema annotation pass through untouched.
        if (Arrays.stream(context.getAnnotations()).anyMatch(JsonSchema.class::isInstance)) {
            byte[] body = context.getInputStream().readAllBytes();
            // Malformed JSON makes readTree throw an IOException here, before any schema check.
            Set<ValidationMessage> errors = schemas.computeIfAbsent(context.getType(), this::load)
                    .validate(objectMapper.readTree(body));
            if (!errors.isEmpty()) {
                // Messages are sorted so their order is the same on every request.
                throw new BadRequestException(Response.status(Response.Status.BAD_REQUEST)
                        .type(MediaType.APPLICATION_JSON)
                        .entity(Map.of("errors", errors.stream().map(ValidationMessage::getMessage).sorted().toList()))
                        .build());
            }
            // The original stream was consumed by readAllBytes, so without this the reader behind
            // proceed would find no body.
            context.setInputStream(new ByteArrayInputStream(body));
        }
        return context.proceed();
    }

    /**
     * For a type named Foo the schema is read from classpath:schemas/Foo.json. Classes with the
     * same simple name in different packages therefore share a schema.
     */
    private com.networknt.schema.JsonSchema load(Class<?> type) {
        return SCHEMA_FACTORY.getSchema(SchemaLocation.of("classpath:schemas/" + type.getSimpleName() + ".json"));
    }
}
