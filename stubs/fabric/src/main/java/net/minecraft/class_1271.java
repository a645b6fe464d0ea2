// Stand-in for Minecraft 1.20.1 TypedActionResult (intermediary class_1271); a stand-in.
package net.minecraft;

public final class class_1271<T> {
    /**
     * Holds the result as a string, not as vanilla's ActionResult enum.
     */
    private final String result;
    private final T value;

    private class_1271(String result, T value) {
        this.result = result;
        this.value = value;
    }

    public static <T> class_1271<T> method_22428(T value) { return new class_1271<>("CONSUME", value); }
    public static <T> class_1271<T> pass(T value) { return new class_1271<>("PASS", value); }

    public String result() { return result; }
    public T value() { return value; }
}
