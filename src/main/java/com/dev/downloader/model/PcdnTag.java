/*
 * Provides a stateless singleton plus Bit, a short-based flag set that records whether a case is a
 * pcdn case and which states it has passed through.
 */
package com.dev.downloader.model;

public class PcdnTag {

    public enum State {
        None,
        Success,
        Fail,
        Revival
    }

    private final static PcdnTag instance = new PcdnTag();

    /**
     * Bit 7 holds the pcdn-case flag, and bits 0 to 3 hold states by ordinal.
     */
    public static class Bit {
        private short flags;

        public void setPcdnCase(boolean pcdnCase) {
            if (pcdnCase) {
                setIsPcdnCase();
            } else {
                setNotPcdnCase();
            }
        }

        public boolean isPcdnCase() {
            return (flags & (1 << 7)) > 0;
        }

        private void setIsPcdnCase() {
            flags |= (1 << 7);
        }

        private void setNotPcdnCase() {
            // Keeps only bits 0 to 6, which clears bit 7 and leaves the state bits intact.
            flags &= 0x7f;
        }

        public void  setState(State state) {
            // State bits only accumulate; for example, setState(Success) followed by
            // setState(Fail) gives flags 0b110.
            flags |= (1 << state.ordinal());
        }

        public State getState() {
            // The highest set state wins, in the order Revival, Fail, Success. Bit 0 from None is
            // never read, so None is returned when only it was set.
            if ((flags & (1 << 3)) > 0) {
                return State.Revival;
            }
            if ((flags & (1 << 2)) > 0) {
                return State.Fail;
            }
            if ((flags & (1 << 1)) > 0) {
                return State.Success;
            }
            return State.None;
        }
    }

    private PcdnTag() {

    }

    public static PcdnTag getInstance() {
        return instance;
    }

}
