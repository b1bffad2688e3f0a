/*
 * Adds no members, so every behavior is inherited from ConstraintProxy.
 */
package androidx.work.impl.background.systemalarm;

public class ConstraintProxyStub extends ConstraintProxy {
}
