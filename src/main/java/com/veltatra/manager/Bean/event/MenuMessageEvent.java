/*
 * Mutable event pairing a menu code with a number; both can be replaced through setters after
 * construction.
 */
package com.veltatra.manager.Bean.event;

/**
 * 菜单消息提示更新
 */
public class MenuMessageEvent implements IEvent {
    private String menuCode;

    /**
     * Leaves number at its default 0, so receivers cannot tell it apart from an explicit zero.
     */
    public MenuMessageEvent(String menuCode) {
        this.menuCode = menuCode;
    }

    public MenuMessageEvent(String menuCode, int number) {
        this.menuCode = menuCode;
        this.number = number;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
