/*
 * Holds the three agreement display strings as one shared instance: the two document titles and
 * the consent prompt. The getters return text that has already been run through
 * ChineseConverter.toLocalChinese.
 */
package com.allalia.amituofo.entity;

import com.allalia.amituofo.util.ChineseConverter;

public final class AgreementTexts {

    public static final AgreementTexts instance = new AgreementTexts();

    private AgreementTexts() {
    }

    /**
     * Each conversion runs once, during class initialization. The converter must therefore work
     * the first time this class is touched, and the getters afterwards return the stored result.
     */
    private static final String privacyPolicy = ChineseConverter.INSTANCE.toLocalChinese("隐私政策");

    private static final String userAgreement = ChineseConverter.INSTANCE.toLocalChinese("用户协议");

    private static final String consentMessage = ChineseConverter.INSTANCE.toLocalChinese("感谢您对本公司的支持!" +
            "本公司非常重视您的个人信息和隐私保护。" +
            "为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:" +
            "\n" +
            "1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;" +
            "\n" +
            "2.约定我们的限制责任、免责条款;" +
            "\n" +
            "3.其他以颜色或加粗进行标识的重要条款。" +
            "\n" +
            "如您对以上协议有任何疑问，可通过人工客服或发邮件至service@mail.example与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!"
    );

    public final String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public final String getConsentMessage() {
        return consentMessage;
    }

    public final String getUserAgreement() {
        return userAgreement;
    }
}
