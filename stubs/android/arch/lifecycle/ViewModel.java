/*
 * Stand-in for android.arch.lifecycle ViewModel of lifecycle 1.1.1, which the registry does not
 * serve; support 28.0.0 calls only these members.
 */
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
