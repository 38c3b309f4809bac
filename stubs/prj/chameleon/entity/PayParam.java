// Stand-in for the channel SDK's pay request entity (a billing service, not served by any registry).
package prj.chameleon.entity;

public class PayParam {

    private int realPayMoney;
    private String orderId;
    private String roleId;
    private String roleName;
    private String serverId;
    private String productID;
    private int productCount;
    private String productName;
    private String payInfo;
    private String notifyUrl;

    public void setRealPayMoney(int realPayMoney) { this.realPayMoney = realPayMoney; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setProductID(String productID) { this.productID = productID; }
    public void setProductCount(int productCount) { this.productCount = productCount; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setPayInfo(String payInfo) { this.payInfo = payInfo; }
    public void setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; }

    @Override
    public String toString() {
        return "PayParam{realPayMoney=" + realPayMoney + ", orderId=" + orderId + ", roleId=" + roleId
                + ", roleName=" + roleName + ", serverId=" + serverId + ", productID=" + productID
                + ", productCount=" + productCount + ", productName=" + productName + ", payInfo=" + payInfo
                + ", notifyUrl=" + notifyUrl + "}";
    }
}
