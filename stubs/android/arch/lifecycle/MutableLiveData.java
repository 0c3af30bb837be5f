/*
 * Stand-in for android.arch.lifecycle MutableLiveData of lifecycle 1.1.1, which the registry does
 * not serve: a LiveData whose value anyone may set.
 */
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
