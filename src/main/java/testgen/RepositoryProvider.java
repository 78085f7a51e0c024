package testgen;

/**
 * The registry of a window: its system repository, which it provides, and its trace repository.
 */
public class RepositoryProvider {
    private final ObjectRepository system = new ObjectRepository();
    private final ObjectRepository trace = new ObjectRepository();

    public ObjectRepository repository() {
        return this.system;
    }

    public ObjectRepository getTraceRepository() {
        return this.trace;
    }
}
