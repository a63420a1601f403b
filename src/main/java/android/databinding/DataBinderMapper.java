/*
 * Forwards each lookup to one DataBinderMapperImpl, which holds the app's layout and variable-id
 * knowledge. Each public method is a one-line pass-through, so results, nulls and exceptions are
 * whatever that delegate returns or throws.
 */
package android.databinding;

import android.view.View;

/**
 * The mapper the data-binding library creates for itself (new DataBinderMapper()). The app's
 * layouts are known to DataBinderMapperImpl, so every lookup is handed to one, created on first
 * use: creating it in the constructor would recurse, since DataBinderMapperImpl extends this class.
 */
public class DataBinderMapper {
    /**
     * Read by ViewDataBinding to choose how it schedules rebinds.
     */
    public static final int TARGET_MIN_SDK = 21;

    /**
     * Null until the first lookup, then the same delegate for the life of this mapper.
     */
    private DataBinderMapper mapperImpl;

    public DataBinderMapper() {
    }

    /**
     * Builds the delegate on the first call and returns that same instance on every later call.
     */
    private DataBinderMapper getMapperImpl() {
        if (mapperImpl == null) {
            mapperImpl = new DataBinderMapperImpl();
        }
        return mapperImpl;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return getMapperImpl().getDataBinder(bindingComponent, view, layoutId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return getMapperImpl().getDataBinder(bindingComponent, views, layoutId);
    }

    public int getLayoutId(String tag) {
        return getMapperImpl().getLayoutId(tag);
    }

    public String convertBrIdToString(int id) {
        return getMapperImpl().convertBrIdToString(id);
    }
}
