package dynamicres;

import app.quatedor.ResourceProcessor;

/** Processes command (CMD) resources the way bundle resources are: recorded, downloaded, then released. */
public class DynamicResOperator extends ResourceProcessor {
}
