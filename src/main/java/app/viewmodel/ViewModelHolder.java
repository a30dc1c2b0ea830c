package app.viewmodel;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.LifecycleOwner;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class ViewModelHolder {
	/**
	 * owner와 owner의 ViewModelStore로 구현체를 생성합니다.
	 *
	 * @param owner LifecycleOwner class
	 * @param <T>   {@link LifecycleOwner} and {@link ViewModelStoreOwner}
	 * @return ViewModel holder
	 */
	public static <T extends LifecycleOwner & ViewModelStoreOwner> ViewModelHolder create(final T owner) {
		// The owner is passed both as the lifecycle-side type and as the source of its own
		// ViewModelStore.
		return new ViewModelHolderImpl(owner, owner.getViewModelStore());
	}

	/**
	 * Implementations release the held ViewModels here.
	 */
	public abstract void clear();

	@Deprecated
	public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
}
