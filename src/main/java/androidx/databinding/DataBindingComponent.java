// Stand-in for the interface the data-binding compiler generates: with only static binding adapters
// in the app it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
