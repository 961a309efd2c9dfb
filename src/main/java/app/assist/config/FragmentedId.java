package app.assist.config;

/**
 * An id that may carry a fragment after '#'. Visited and fragment-set are mutable flags.
 */
public class FragmentedId {
    public final String value;
    private boolean visited;
    private boolean fragmentSet;

    public FragmentedId(String value) {
        this.value = value;
    }

    /**
     * Example: "Home#tab" gives base "Home" and fragment "tab", and "Home#" an empty fragment.
     * Without '#', the whole value is the base.
     */
    public String getBaseName() {
        if (this.value == null) {
            return null;
        }
        return hasFragment() ? this.value.split("#", -1)[0] : this.value;
    }

    public String getFragment() {
        return !hasFragment() ? null : this.value.split("#", -1)[1];
    }

    public boolean isVisited() {
        return visited;
    }

    public boolean isFragmentSet() {
        return fragmentSet;
    }

    public void setVisited(boolean newVisited) {
        this.visited = newVisited;
    }

    public void setFragmentSet(boolean set) {
        this.fragmentSet = set;
    }

    public boolean hasFragment() {
        return this.value != null && this.value.contains("#");
    }
}
