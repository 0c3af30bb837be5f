/*
 * Stand-in for android.arch.lifecycle ViewModelStore of lifecycle 1.1.1, which the registry does
 * not serve: the view models of one activity or fragment, cleared when it is destroyed for good.
 */
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {
    private final HashMap<String, ViewModel> mMap = new HashMap<>();

    final ViewModel get(String key) {
        return mMap.get(key);
    }

    final void put(String key, ViewModel viewModel) {
        // Replaced model not cleared, unlike ViewModelStore.
        mMap.put(key, viewModel);
    }

    public final void clear() {
        for (ViewModel vm : mMap.values()) {
            vm.onCleared();
        }
        mMap.clear();
    }
}
