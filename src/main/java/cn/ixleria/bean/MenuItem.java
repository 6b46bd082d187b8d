/*
 * Groups one menu entry's icon resource id, title and message into public fields set by a single
 * constructor.
 */
package cn.ixleria.bean;

public class MenuItem {
    public int menuIconRes;
    public String menuTitle;
    public String menuMsg;

    public MenuItem(int menuIconRes, String menuTitle, String menuMsg) {
        this.menuIconRes = menuIconRes;
        this.menuTitle = menuTitle;
        this.menuMsg = menuMsg;
    }
}
