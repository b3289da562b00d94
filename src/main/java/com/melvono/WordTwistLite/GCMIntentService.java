/*
 * Gives the Lite package its own GCMIntentService, inheriting all core behavior unchanged.
 */
package com.melvono.WordTwistLite;

public class GCMIntentService extends com.melvono.WordTwist.Core.GCMIntentService {

}
