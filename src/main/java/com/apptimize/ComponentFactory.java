package com.apptimize;

/**
 * Factory for the default {@link Provider} implementation.
 */
public class ComponentFactory {

    /**
     * Create the default provider
     * @return a new default provider
     */
    public static Provider createProvider(){
        return new DefaultProvider();
    }
}
