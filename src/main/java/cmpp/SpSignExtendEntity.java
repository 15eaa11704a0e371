/*
 * Plain data holder for one SP's signature settings: an SP id, an optional gId, the signature
 * text, its extension and a fixed extension number, set through either constructor or the setters.
 */
package cmpp;

public class SpSignExtendEntity {
    private String spId;
    private  String gId;
    private String sign;
    private String signExtend;
    private  Integer fixedExtend;

    public SpSignExtendEntity() {
    }

    /**
     * Leaves gId null; use the five-argument form or setgId when it is needed.
     */
    public SpSignExtendEntity(String spId,String sign, String signExtend, Integer fixedExtend) {
        this.spId = spId;
        this.sign = sign;
        this.signExtend = signExtend;
        this.fixedExtend = fixedExtend;
    }

    public SpSignExtendEntity(String spId,String gId,String sign, String signExtend, Integer fixedExtend) {
        this.spId = spId;
        this.gId = gId;
        this.sign = sign;
        this.signExtend = signExtend;
        this.fixedExtend = fixedExtend;
    }

    public String getgId() {
        return gId;
    }

    public void setgId(String gId) {
        this.gId = gId;
    }

    public String getSpId() {
        return spId;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSignExtend() {
        return signExtend;
    }

    public void setSignExtend(String signExtend) {
        this.signExtend = signExtend;
    }

    public Integer getFixedExtend() {
        return fixedExtend;
    }

    public void setFixedExtend(Integer fixedExtend) {
        this.fixedExtend = fixedExtend;
    }

    @Override
    public String toString() {
        // Prints spId, sign, signExtend and fixedExtend only; gId is not included.
        return "spId='" + spId + '\'' +
                ", sign='" + sign + '\'' +
                ", signExtend='" + signExtend + '\'' +
                ", fixedExtend=" + fixedExtend +
                '}';
    }
}
