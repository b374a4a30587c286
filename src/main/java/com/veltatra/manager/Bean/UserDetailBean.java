/*
 * Carries a user's profile: ids for the user, department and post, personal details, job dates and
 * contact numbers. Every field has a getter and none has a setter, so an instance is filled by
 * something other than this class's methods.
 */
package com.veltatra.manager.Bean;

public class UserDetailBean {

    /**
     * 用户ID
     */
    private long userId;

    /**
     * 职员编号
     */
    private String staffId;

    /**
     * 姓名
     */
    private String name;

    /**
     * 所属部门ID
     */
    private long deptId;

    /**
     * 所属部门代码
     */
    private String deptCode;

    /**
     * 所属部门名称
     */
    private String deptName;

    /**
     * 员工状态
     */
    private String jobStatus;

    /**
     * 参加工作日期
     */
    private String joinDate;

    /**
     * 岗位开始日期
     */
    private String startDate;

    /**
     * 岗位截止日期
     */
    private String endDate;

    /**
     * 出生年月
     */
    private String birthdate;

    /**
     * 性别
     */
    private String sex;

    /**
     * 年龄
     */
    private int age;

    /**
     * 身份证号码
     */
    private String cardNo;

    /**
     * 当前岗位ID
     */
    private long postId;

    /**
     * 当前岗位代码
     */
    private String postCode;

    /**
     * 当前岗位名称
     */
    private String postName;

    private String whetherLoveBuy;

    /**
     * 手机号码
     */
    private String phone;

    /**
     * 地址
     */
    private String address;

    /**
     * 文化程度/学历
     */
    private String education;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 外网电话
     */
    private String extNo;

    /**
     * 内网电话
     */
    private String ophNo;

    /**
     * 微信号
     */
    private String mpNo;

    /**
     * The user, department and post ids are longs and read 0 when unset, while the string fields
     * read null.
     */
    public long getUserId() {
        return userId;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getName() {
        return name;
    }

    public long getDeptId() {
        return deptId;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    /**
     * Like the other date fields, this returns the stored text without parsing it or checking its
     * format.
     */
    public String getJoinDate() {
        return joinDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getSex() {
        return sex;
    }

    /**
     * age is stored separately rather than computed from birthdate, so this class does not keep
     * the two consistent.
     */
    public int getAge() {
        return age;
    }

    public String getCardNo() {
        return cardNo;
    }

    public long getPostId() {
        return postId;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getPostName() {
        return postName;
    }

    /**
     * Returns the stored string unchanged, or null if it was never set.
     */
    public String getWhetherLoveBuy() {
        return whetherLoveBuy;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getEducation() {
        return education;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Both phone numbers are kept as strings, so leading zeros and separators are preserved.
     */
    public String getExtNo() {
        return extNo;
    }

    public String getOphNo() {
        return ophNo;
    }

    public String getMpNo() {
        return mpNo;
    }
}
