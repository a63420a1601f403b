package android.databinding;

/**
 * Component handed to every binding. The app declares no binding adapters, so it has no methods.
 */
public interface DataBindingComponent {
}
