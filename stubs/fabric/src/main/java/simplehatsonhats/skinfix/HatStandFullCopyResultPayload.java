// Stand-in for SHOH's HatStandFullCopyResultPayload (its result codes); a stand-in.
package simplehatsonhats.skinfix;

public final class HatStandFullCopyResultPayload {
    private HatStandFullCopyResultPayload() { }

    public enum Result { MATCHED, NO_MATCH }
}
