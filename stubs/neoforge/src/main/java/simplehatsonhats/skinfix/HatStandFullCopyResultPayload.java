// Stand-in for SHOH's HatStandFullCopyResultPayload (only its Result); a plain stand-in.
package simplehatsonhats.skinfix;

public final class HatStandFullCopyResultPayload {
    public enum Result { MATCHED, NO_MATCH }

    private HatStandFullCopyResultPayload() {}
}
