// Stand-in for the China Telecom game SMS billing SDK (cn.game189.sms): the answer to a fee check.
package cn.game189.sms;

public interface SMSListener {
	void smsOK(String feeName);

	void smsFail(String feeName, int errorCode);

	void smsCancel(String feeName, int errorCode);
}
