package com.uservoice.uservoicesdk;

/**
 * Stand-in for the UserVoice feedback SDK's colour settings (a shrunk class of that SDK, which no
 * registry serves): the primary colour and the dark (cz) and light (cA) colours of the feedback
 * screens.
 */
public abstract class b {
    public abstract int getPrimaryColor();

    public abstract int cz();

    public abstract int cA();
}
