package policy;

/** The transport policy a request runs under, handed to the app-level DTN rule. */
public class TransportPolicy {
}
