/*
 * Holds ViewModels by key in a HashMap; storing over a key calls onCleared on the replaced model,
 * and a() clears every model, then empties the map.
 */
package android.arch.lifecycle;

import java.util.HashMap;

public class o {

    private final HashMap<String, ViewModel> a = new HashMap<>();

    final void a(String key, ViewModel viewModel) {
        ViewModel oldViewModel = a.get(key);
        if (oldViewModel != null) {
            oldViewModel.onCleared();
        }
        a.put(key, viewModel);
    }

    final ViewModel a(String key) {
        return a.get(key);
    }

    public final void a() {
        for (ViewModel vm : a.values()) {
            vm.onCleared();
        }
        a.clear();
    }

}
