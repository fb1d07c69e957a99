/*
 * Lets an indicator bind to a ViewFlow and receive its switch and scroll callbacks.
 */
package cn.ixritia.mmi.desk.page.view;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * 绑定要指示的ViewFlow
	 */
	public void setViewFlow(ViewFlow viewFlow);

	/**
	 * ViewFlow滚动时回调
	 */
	public void onScrolled(int h, int v, int ol, int ot);

}
