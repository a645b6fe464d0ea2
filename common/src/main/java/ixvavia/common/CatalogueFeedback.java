package ixvavia.common;

/**
 * A protocol-safe result feedback request.
 *
 * <p>The server sends a kind plus a stable item key rather than localized text. Literal text
 * remains available for detailed messages; normal feedback is assembled on the client.</p>
 */
public record CatalogueFeedback(Kind kind, String hatKey, String literal) {

    public enum Kind {
        NONE,
        LITERAL,
        ADDED,
        EQUIPPED_EQUIPMENT,
        EQUIPPED_INVENTORY,
        EQUIPPED_CATALOGUE,
        STORED,
        WITHDRAWN;

        /**
         * Out-of-range ids decode as LITERAL rather than failing; ids are ordinal positions, so
         * reordering constants changes the wire meaning.
         */
        public static Kind fromId(int id) {
            return id >= 0 && id < values().length ? values()[id] : LITERAL;
        }
    }

    /**
     * Nulls become NONE and empty strings, so readers never null-check fields.
     */
    public CatalogueFeedback {
        kind = kind == null ? Kind.NONE : kind;
        hatKey = hatKey == null ? "" : hatKey;
        literal = literal == null ? "" : literal;
    }

    public static CatalogueFeedback none() {
        return new CatalogueFeedback(Kind.NONE, "", "");
    }

    public static CatalogueFeedback literal(String message) {
        // An empty or null message collapses to NONE instead of an empty LITERAL.
        return message == null || message.isEmpty() ? none() : new CatalogueFeedback(Kind.LITERAL, "", message);
    }

    public static CatalogueFeedback item(Kind kind, String hatKey) {
        return new CatalogueFeedback(kind, hatKey, "");
    }
}
