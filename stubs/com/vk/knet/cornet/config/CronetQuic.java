// Stand-in for VK KNet (com.vk.knet, not served): the QUIC settings of its Cronet engine.
package com.vk.knet.cornet.config;

public class CronetQuic {
}
