/*
 * Calls a SOAP 1.1 web service through ksoap2 for four operations: register, index, login and
 * scan. Each public method joins its arguments into one newline-terminated string and sends it as
 * the single property "d". It then posts the envelope to the fixed service URL, splits the reply
 * text on newlines and copies a fixed number of leading lines into the returned list. No state is
 * shared between calls; each call builds its own transport and envelope and blocks until the reply
 * arrives or fails.
 */
package com.gallatro.services;

import com.gallatro.utils.Tools;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public final class WebService {
	private static final String SOAP_ACTION = "";
	/**
	 * Namespace of the operation element in every request.
	 */
	private static final String NAMESPACE = "http://ws.com";
	
	private static final String URL = "http://api.example:80/app/services/service?wsdl";

	/**
	 * Sends mac, number, code and systemInfo as one payload and returns the first two reply lines;
	 * for inputs "a", "b", "c", "d" the payload is "a\nb\nc\nd\n". Any exception is caught
	 * silently, including a network error or a reply with fewer than two lines, so callers get an
	 * empty or partly filled list and must check its size before reading index 0 or 1.
	 */
	public static ArrayList<String> registerService(String mac, String number,
			String code, String systemInfo){//实现注册功能
		ArrayList<String> rlist = new ArrayList<>();
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "register");
			StringBuffer buffer = new StringBuffer();
			buffer.append(mac).append("\n");
			buffer.append(number).append("\n");
			buffer.append(code).append("\n");
			buffer.append(systemInfo).append("\n");
			// Fields are separated only by newline, so a value that itself contains a newline adds
			// extra lines to the payload.
			rpc.addProperty("d", buffer.toString());// 传递参数
			//传入网络服务地址
			HttpTransportSE ht= new HttpTransportSE(URL); 
			// With debug set, the transport keeps text dumps of the request and the response.
			ht.debug = true;
			//发送Soap消息，传递url与参数
   			SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(SoapEnvelope.VER11); 
			envelope.bodyOut = rpc;
			(new MarshalBase64()).register(envelope);
			// Makes ksoap2 write the parameters in its .NET-compatible form.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			//发送SoapPrimitive类型的xml消息到server   
			ht.call(SOAP_ACTION, envelope);
			//获得webservice返回的回复
			Object response=envelope.getResponse();
			//解析result消息
			String[] rStrings=response.toString().split("\n");
			// The reply body's first value is split into lines; an index past the end of the array
			// throws into the catch below. For example, a one-line reply leaves one entry in the
			// list.
			for(int i=0;i<2;++i){
				Tools.LOG("register:" + rStrings[i]);
				rlist.add(rStrings[i]);
			}
		} catch (Exception e) {
		}
		return rlist;
	}
	/**
	 * 隐藏登录的接口
	 * @param mac
	 * @param number
	 * @param code
	 * @return
	 */
	public static ArrayList<String> hideLoginService(String mac, String number,
			String code){
		// Builds the same request and parses the reply the same way as registerService, but calls
		// the "index" operation with three fields, e.g. "a\nb\nc\n", and keeps two reply lines.
		ArrayList<String> rlist = new ArrayList<>();
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "index");
			StringBuffer buffer = new StringBuffer();
			buffer.append(mac).append("\n");
			buffer.append(number).append("\n");
			buffer.append(code).append("\n");
			rpc.addProperty("d", buffer.toString());// 传递参数
			//传入网络服务地址
			HttpTransportSE ht= new HttpTransportSE(URL); 
			ht.debug = true;
			//发送Soap消息，传递url与参数
   			SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(SoapEnvelope.VER11); 
			envelope.bodyOut = rpc;
			(new MarshalBase64()).register(envelope);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			//发送SoapPrimitive类型的xml消息到server   
			ht.call(SOAP_ACTION, envelope);
			//获得webservice返回的回复
			Object response=envelope.getResponse();
			//解析result消息
			String[] rStrings=response.toString().split("\n");
			for(int i=0;i<2;++i){
				Tools.LOG("hidelogin result:" + rStrings[i]);
				rlist.add(rStrings[i]);
			}
		} catch (Exception e) {
		}
		return rlist;
	}
	
	/**
	 * Identical to hideLoginService except that the operation name is "login".
	 */
	public static ArrayList<String> loginService(String mac, String number,String code){
		ArrayList<String> rlist = new ArrayList<>();
		try {
	    	// 指定WebService的命名空间和调用的方法名	
			SoapObject rpc = new SoapObject(NAMESPACE, "login");
			StringBuffer buffer = new StringBuffer();
			buffer.append(mac).append("\n");
			buffer.append(number).append("\n");
			buffer.append(code).append("\n");
			rpc.addProperty("d", buffer.toString());// 传递参数
			//传入网络服务地址
			HttpTransportSE ht= new HttpTransportSE(URL); 
			ht.debug = true;
			//发送Soap消息，传递url与参数
   			SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(SoapEnvelope.VER11); 
			envelope.bodyOut = rpc;
			(new MarshalBase64()).register(envelope);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			//发送SoapPrimitive类型的xml消息到server   
			ht.call(SOAP_ACTION, envelope);
			//获得webservice返回的回复
			Object response=envelope.getResponse();
			//解析result消息
			String[] rStrings=response.toString().split("\n");
			for(int i=0;i<2;++i){
				Tools.LOG("login:" + rStrings[i]);
				rlist.add(rStrings[i]);
			}
		} catch (Exception e) {
		}
		return rlist;
	}
	
	/**
	 * Sends five fields to the "scan" operation in the order number, barcode, mac, lon, lat, which
	 * differs from the parameter order, and returns the first five reply lines. lon and lat go out
	 * as strings already formatted by the caller.
	 */
	public static ArrayList<String> scanValidation(String number, String barcode,String mac,String lon,String lat){
		ArrayList<String> rlist = new ArrayList<>();
		try {
	    	// 指定WebService的命名空间和调用的方法名	
			SoapObject rpc = new SoapObject(NAMESPACE, "scan");
			StringBuffer buffer = new StringBuffer();
			buffer.append(number).append("\n");
			buffer.append(barcode).append("\n");
			buffer.append(mac).append("\n");
			buffer.append(lon).append("\n");
			buffer.append(lat).append("\n");
			Tools.LOG(buffer.toString());
			rpc.addProperty("d", buffer.toString());// 传递参数
			//传入网络服务地址
			HttpTransportSE ht= new HttpTransportSE(URL); 
			ht.debug = true;
			//发送Soap消息，传递url与参数
   			SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(SoapEnvelope.VER11); 
			envelope.bodyOut = rpc;
			(new MarshalBase64()).register(envelope);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			//发送SoapPrimitive类型的xml消息到server   
			ht.call(SOAP_ACTION, envelope);
			//获得webservice返回的回复
			Object response=envelope.getResponse();
			//解析result消息
			String[] rStrings=response.toString().split("\n");
			// A reply with fewer than five lines stops here; three lines, for example, leave three
			// entries in the list.
			for(int i=0;i<5;++i){
				Tools.LOG("scanValidation:" + rStrings[i]);
				rlist.add(rStrings[i]);
			}
		} catch (Exception e) {
			// Unlike the other three methods, this one prints failures, but it still returns the
			// list rather than rethrowing.
			e.printStackTrace();
		}
		return rlist;
	}
}
