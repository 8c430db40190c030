// Stand-in for io.dcloud.common.DHInterface.IWebview (DCloud runtime, not rebuilt): the calling
// page, handed to a feature's methods.
package io.dcloud.common.DHInterface;

public interface IWebview {
}
