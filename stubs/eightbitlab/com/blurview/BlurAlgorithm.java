// Stand-in for the BlurView library (not served by any registry here): a small working replacement.
package eightbitlab.com.blurview;

public interface BlurAlgorithm {}
