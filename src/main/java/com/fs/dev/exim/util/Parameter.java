package com.fs.dev.exim.util;

import java.io.Serializable;

/**
 * Parameter merupakan kelas template.Parameter
 * yang diubah sedemikian rupa untuk keperluan EXIM
 */
public class Parameter extends com.fs.dev.template.Parameter 
	implements Cloneable, Serializable {
}
