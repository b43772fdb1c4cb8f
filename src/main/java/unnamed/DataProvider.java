/*
 * Single-method contract whose load call yields a ServiceRegistry.
 */
package unnamed;

public interface DataProvider {
    ServiceRegistry load();
}
