package app.viewmodel;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.h;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class ViewModelHolder {
	/**
	 * owner와 owner의 ViewModelStore로 구현체를 생성합니다.
	 *
	 * @param owner h class
	 * @param <T>   h and {@link ViewModelStoreOwner}
	 * @return ViewModel holder
	 */
	public static <T extends h & ViewModelStoreOwner> ViewModelHolder create(final T owner) {
		// The owner is passed both as the lifecycle-side type and as the source of its own
		// ViewModelStore.
		return new ViewModelHolderImpl(owner, ((ViewModelStoreOwner) owner).getViewModelStore());
	}

	/**
	 * Implementations release the held ViewModels here.
	 */
	public abstract void clear();

	@Deprecated
	public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
}
