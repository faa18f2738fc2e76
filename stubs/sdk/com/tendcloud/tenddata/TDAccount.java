// Stand-in for TalkingData's account types (com.tendcloud.tenddata.TDAccount), which no registry
// serves. Only the account types the app reports are kept.
package com.tendcloud.tenddata;

public class TDAccount {

    public enum AccountType {
        REGISTERED, QQ, WEIXIN, TYPE1
    }
}
