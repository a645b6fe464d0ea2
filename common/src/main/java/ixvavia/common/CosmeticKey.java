package ixvavia.common;

/** The registry id of a cosmetic, such as {@code simplehats:sunhat}, used as its catalogue key. */
public record CosmeticKey(String value) {
    public CosmeticKey {
        if (value == null || value.isBlank()) throw new IllegalArgumentException("key must not be blank");
        if (value.length() > CatalogueProtocol.MAX_KEY_LENGTH) throw new IllegalArgumentException("key is too long");
    }
}
