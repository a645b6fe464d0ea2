package ixvavia.common;

/** Renderer-neutral feedback text. The tooltip defaults to the display text. */
public record FeedbackPresentation(String display, String tooltip) {
    public FeedbackPresentation {
        display = display == null ? "" : display;
        // When no tooltip is given it uses the display text after null is replaced, so it is never
        // null.
        tooltip = tooltip == null ? display : tooltip;
    }

    public static FeedbackPresentation none() { return new FeedbackPresentation("", ""); }
}
