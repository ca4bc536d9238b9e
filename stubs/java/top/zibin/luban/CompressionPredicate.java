// Stand-in for the image compression library's filter (top.zibin.luban.CompressionPredicate): which
// paths are compressed; the others are handed back as they are.
package top.zibin.luban;

public interface CompressionPredicate {

    boolean apply(String path);
}
