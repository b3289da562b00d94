/*
 * Lifecycle contract for controllers: allocate, release, and show, hide or query visibility.
 */
package com.melvono.WordTwist.Core;

public interface IController
{
    public void allocate();
    public void release();

    public boolean isVisible();
    public void show();
    public void hide();
}
