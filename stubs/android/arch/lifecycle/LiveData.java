/*
 * Stand-in for android.arch.lifecycle LiveData of lifecycle 1.1.1, which the registry does not
 * serve: a value that tells its observers when it is set. Support 28.0.0 calls only these members;
 * the owner's lifecycle is not followed.
 */
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveData<T> {
    private final List<Observer<? super T>> mObservers = new ArrayList<>();

    /**
     * Owner ignored here; LiveData removes observers once owner is destroyed.
     */
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        mObservers.add(observer);
        if (mObservers.size() == 1) {
            onActive();
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        if (mObservers.remove(observer) && mObservers.isEmpty()) {
            onInactive();
        }
    }

    public boolean hasActiveObservers() {
        return !mObservers.isEmpty();
    }

    protected void setValue(T value) {
        for (Observer<? super T> observer : new ArrayList<>(mObservers)) {
            observer.onChanged(value);
        }
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }
}
