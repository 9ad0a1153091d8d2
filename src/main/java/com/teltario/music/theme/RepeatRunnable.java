/*
 * Runs one repeat step for its button and, while the button is still pressed, posts itself again
 * after repeatIntervalMs, forming the long-press repeat loop.
 */
package com.teltario.music.theme;

final class RepeatRunnable implements Runnable
{
    final ColorfulRepeatingImageButton owner;

    RepeatRunnable(ColorfulRepeatingImageButton b)
    {
        owner = b;
    }

    @Override
    public final void run()
    {
        owner.dispatchRepeat(false);
        if (owner.isPressed())
        {
            ColorfulRepeatingImageButton button = owner;
            long repeatInterval = owner.repeatIntervalMs;
            button.postDelayed(this, repeatInterval);
        }
    }
}
