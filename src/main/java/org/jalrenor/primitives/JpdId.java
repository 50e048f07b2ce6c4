package org.jalrenor.primitives;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Identifier of a JPD: the key of its mc_jpd row, shown to callers as that key in decimal.
 */
@Getter
@EqualsAndHashCode
public final class JpdId {
    private final long key;

    private JpdId(long key) {
        this.key = key;
    }

    public static JpdId of(long key) {
        return new JpdId(key);
    }

    public static JpdId of(String value) throws InvalidJpdIdException {
        if (value == null || !value.matches("[1-9][0-9]{0,17}")) {
            throw new InvalidJpdIdException("Invalid Jpd id: '" + value + "'");
        }
        return new JpdId(Long.parseLong(value));
    }

    public String getValue() {
        return Long.toString(key);
    }

    @Override
    public String toString() {
        return getValue();
    }
}
