package androidx.databinding;

/**
 * Written as the data-binding compiler writes it for this app: every binding adapter the layouts
 * use (utils.BindingAdapters and the library's adapters) is static, so the component declares no
 * getters.
 */
public interface DataBindingComponent {
}
