// 代替支付宝支付服务(这里拿不到)：默认回答未支付；只有测试自己调用 setAnswerPaid(true) 后才回答已支付。
package billing;

public class BillingStandIn {

	private static boolean answerPaid = false;

	/** 仅供测试：设定支付服务回答已支付(true)或未支付(false) */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * 用支付宝账号account支付money元，返回是否已支付
	 */
	public static boolean pay(String account, double money) {
		return answerPaid && money > 0;
	}
}
