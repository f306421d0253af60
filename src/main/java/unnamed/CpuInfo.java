/*
 * Holds the processor count read once at class initialization; later changes in available
 * processors are not reflected.
 */
package unnamed;

public abstract class CpuInfo {
    public static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();
}
