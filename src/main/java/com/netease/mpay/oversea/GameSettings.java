package com.netease.mpay.oversea;

/**
 * 游戏设置 (/api/games/settings) 的应答; 登录流程 (LoginFlow) 等它答复后才继续, 出错则停下
 */
public class GameSettings extends BaseData {
}
