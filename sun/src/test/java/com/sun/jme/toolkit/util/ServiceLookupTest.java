/*
 * Checks that ServiceLookup.newInstance builds the class named in a services file, giving Impl for
 * Service. For Unlisted, which has no such file, it must throw IllegalArgumentException.
 */
package com.sun.jme.toolkit.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServiceLookupTest {
    public interface Service {}
    public interface Unlisted {}
    public static class Impl implements Service {}

    @Test
    public void findsTheClassNamedInTheServicesFile() {
        assertTrue(ServiceLookup.newInstance(Service.class) instanceof Impl);
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingServicesFileIsAnIllegalArgument() {
        ServiceLookup.newInstance(Unlisted.class);
    }
}
