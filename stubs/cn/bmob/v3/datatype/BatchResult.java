// Stand-in for the Bmob SDK: one entry of a batch result (the app reads none of its members).
package cn.bmob.v3.datatype;

public class BatchResult {
}
