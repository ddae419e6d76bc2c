/*
 * Returns the ViewModel stored under a key, or builds one with the factory and stores it when the
 * slot is empty or holds another class. The one-argument form derives its key from the class's
 * canonical name, so local and anonymous classes are rejected.
 */
package android.arch.lifecycle;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

public class ViewModelProvider {

    private final a a;
    private final o b;

    public interface a {
        @NonNull
        <T extends ViewModel> T create(@NonNull Class<T> modelClass);
    }

    public ViewModelProvider(@NonNull o store, @NonNull a factory) {
        this.a = factory;
        this.b = store;
    }

    @NonNull
    public <T extends ViewModel> T a(@NonNull Class<T> modelClass) {
        String canonicalName = modelClass.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // For example, class com.example.Foo maps to the prefix plus com.example.Foo, giving each
        // class one default slot.
        String key = "android.arch.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
        return a(key, modelClass);
    }

    @MainThread
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T a(@NonNull String key, @NonNull Class<T> modelClass) {
        ViewModel viewModel = b.a(key);

        // A stored model of another class under the same key is replaced; the store's put calls
        // onCleared on it first.
        if (modelClass.isInstance(viewModel)) {
            return (T) viewModel;
        }

        viewModel = a.create(modelClass);
        b.a(key, viewModel);
        //noinspection unchecked
        return (T) viewModel;
    }
}
