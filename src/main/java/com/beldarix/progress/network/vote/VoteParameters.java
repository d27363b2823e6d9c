/*
 * Bundles the object id, object type and direction of one vote.
 */
package com.beldarix.progress.network.vote;

public class VoteParameters {

    public enum VoteType { UP, DOWN }

    public final long objId;
    public final String type;
    /**
     * Turned into its wire string by voteTypeToString.
     */
    public final VoteType voteType;

    public VoteParameters(long objId, String type, VoteType voteType) {
        this.objId = objId;
        this.type = type;
        this.voteType = voteType;
    }

    /**
     * UP gives "+", and every other value, DOWN and also null, gives "-".
     */
    public static String voteTypeToString(VoteType type) {
        return (type == VoteType.UP) ? "+" : "-";
    }

    @Override
    public String toString() {
        return "VoteParameters{" +
                "objId=" + objId +
                ", type='" + type + '\'' +
                ", voteType=" + voteType +
                '}';
    }


}
