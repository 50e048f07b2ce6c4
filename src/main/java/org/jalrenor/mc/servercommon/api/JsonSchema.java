package org.jalrenor.mc.servercommon.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The body parameter it marks is checked against the JSON schema of its type, schemas/TYPE.json
 * among the resources, before the resource method runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface JsonSchema {
}
