package ixvavia.common;

/**
 * Tracks a pending request to open the presets view once a catalogue snapshot
 * arrives.
 */
public final class PresetOpenRequest {
    private boolean pending;

    public void request() { pending = true; }

    public void cancel() { pending = false; }

    /** For a snapshot that opens the catalogue, returns and clears the pending request. */
    public boolean consumeForSnapshot(boolean opensCatalogue) {
        // A snapshot that does not open the catalogue leaves the request pending for a later one.
        if (!opensCatalogue) return false;
        boolean result = pending;
        pending = false;
        return result;
    }

    public boolean pending() { return pending; }
}
