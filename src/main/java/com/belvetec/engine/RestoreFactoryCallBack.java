/*
 * Callback reporting whether a factory restore succeeded, as a boxed Boolean that may be null.
 */
package com.belvetec.engine;

public interface RestoreFactoryCallBack {
    void restoreFactoryRes(Boolean isTrue);
}
