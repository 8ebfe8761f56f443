package com.pelnenix.bearing.client.model;

public class ScheduleItemInvitee {

    /**
     * The invitation state of an invitee, stored by its name.
     */
    public enum State {
        PENDING, ACCEPTED, DECLINED, UNKNOWN;

        /**
         * Never returns null: a missing or unknown name is UNKNOWN.
         */
        public static State from(String name) {
            for (State state : values()) {
                if (state.name().equalsIgnoreCase(name)) {
                    return state;
                }
            }
            return UNKNOWN;
        }
    }
}
