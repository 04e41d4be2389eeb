/* Stand-in for the UC game SDK (cn.uc.gamesdk.info): the order a paid pay call answers with. */
package cn.uc.gamesdk.info;

public class OrderInfo {
}
