/*
 * Stand-in for Luban's CompressionPredicate (top.zibin.luban, not on Maven Central): which paths
 * get compressed (the others are passed on as they are).
 */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
