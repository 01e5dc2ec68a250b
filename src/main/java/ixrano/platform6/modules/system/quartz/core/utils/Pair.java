/*
 * Holds two values of independent types, fixed at construction; the JAR store returns a class name
 * or record id together with the JAR bytes in one.
 */
package ixrano.platform6.modules.system.quartz.core.utils;

/**
 * 一对值
 */
public class Pair<L, R> {

    private final L leftObject;

    private final R rightObject;

    public Pair(L leftObject, R rightObject) {
        this.leftObject = leftObject;
        this.rightObject = rightObject;
    }

    public L getLeftObject() {
        return leftObject;
    }

    public R getRightObject() {
        return rightObject;
    }
}
