/*
 * Builds accessory objects for a gateway UID from packed byte records and keeps their
 * function-status lists up to date. Each parser walks the byte array with a running offset. It
 * reads an AID byte and a four-byte type, which Packet.byteArrayToInt_Little decodes and
 * AccessoryType.map maps, then function blocks of code, value count and packed values.
 * newAccessory picks the concrete class for a type, and the parsers pass each accessory they fill
 * through editAccessory so its type-specific class can act on the updated statuses. The 19/24
 * parsers use two bytes per value. The 27/28 parsers carry one function per record, ask
 * CommandSettings for the per-value length, and merge records that belong to the same accessory.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CommandSettings;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLighting1Accessory;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLighting2Accessory;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangPlug1Accessory;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so calls need no particular order; the update methods
 * change the array or list passed to them in place.
 */
public class AccessoryFactory {
	
	/**
	 * Reads nFunctionCodeAmount little-endian 16-bit values from _V_FCI, two bytes each, so _V_FCI
	 * must hold at least twice that many bytes; a count of zero returns null rather than an empty
	 * array. The cast to byte keeps only the low eight bits of each combined value, so every entry
	 * equals the first byte of its pair.
	 */
	public static byte[] byteTo_V_FunctionCodeInfo(Function_Status nV_FunctionCodeInfo){
		byte nV[];
		if(nV_FunctionCodeInfo.nFunctionCodeAmount==0){
			nV = null;
		} else{
			nV = new byte[nV_FunctionCodeInfo.nFunctionCodeAmount];
			int idxV = 0;
			for(int jCount=0; jCount<nV_FunctionCodeInfo.nFunctionCodeAmount; jCount++) {
				int a_Hi = 0;
				int a_Low = 0;
				// Masking after the shift removes the sign extension of a negative byte: 0xFE
				// becomes 0xFE00, not a negative int.
				a_Hi = ((a_Hi|nV_FunctionCodeInfo._V_FCI[idxV+1])<<8)&0xFF00;
				a_Low = (a_Low|nV_FunctionCodeInfo._V_FCI[idxV])&0xFF;
				nV[jCount] = (byte)((a_Hi|a_Low)&0xFFFF);
				idxV+=2;
			}
		}
		return nV;
	}
	
	/**
	 * Same little-endian decode as above but keeps the full unsigned 16-bit value, from 0 to
	 * 65535; the pair 0x34, 0x12 yields 0x1234, which is 4660.
	 */
	public static int[] byteTo_V_FunctionCodeInfoParseConversion(Function_Status nV_FunctionCodeInfo){
		int nV[];
		if(nV_FunctionCodeInfo.nFunctionCodeAmount==0){
			nV = null;
		} else{
			nV = new int[nV_FunctionCodeInfo.nFunctionCodeAmount];
			int idxV = 0;
			for(int jCount=0; jCount<nV_FunctionCodeInfo.nFunctionCodeAmount; jCount++) {
				int a_Hi = 0;
				int a_Low = 0;
				a_Hi = ((a_Hi|nV_FunctionCodeInfo._V_FCI[idxV+1])<<8)&0xFF00;
				a_Low = (a_Low|nV_FunctionCodeInfo._V_FCI[idxV])&0xFF;
				nV[jCount] = (0xFFFF&(a_Hi|a_Low));
				idxV+=2;
			}
		}
		return nV;
	}
	
	/**
	 * Returns null when type is null or reaches the default branch, so callers must treat null as
	 * an unsupported type. Several sensor and Dayang types share TriggeredTypeAccessory and both
	 * Dayang plug types share DayangPlug1Accessory; the identifying fields are set only after a
	 * class has been chosen.
	 */
	public static Accessory newAccessory(String uid, int aid, AccessoryType type, int functionAmount){
		
		AccessoryBase newAccessoryItem = null;
		
		if(type==null){
			return newAccessoryItem;
		}
		
		switch (type) {
		case GATEWAY:
			newAccessoryItem = new GatewayAccessory();
			break;
		case LIGHT:
			newAccessoryItem = new LightingAccessory();
			break;
		case PLUG:
			newAccessoryItem = new SmartPlugAccessory();
			break;
		case IPCAM:
		case IPCAMERA_SENSOR:
			newAccessoryItem = new IPCamAccessory();
			break;
		case BOX:
			newAccessoryItem = new BoxAccessory();
			break;
		case DOOR_SENSOR:
		case SMOKE_SENSOR:
		case WATERLEAK_SENSOR:
		case PIR_SENSOR:
		case GAS_SENSOR:
		case VIBRATE_SENSOR:
		case LEAK_SENSOR:
		case AIR_CONDITIONER:
		case SIREN_SENSOR:	
			newAccessoryItem = new TriggeredTypeAccessory();
			break;
		case Light_1_Dayang:
			newAccessoryItem = new DayangLighting1Accessory();
			break;
		case Light_2_Dayang:
			newAccessoryItem = new DayangLighting2Accessory();
			break;
		case Plug_1_Dayang:
		case Plug_2_Dayang:
			newAccessoryItem = new DayangPlug1Accessory();
			break;
		case PIR_1_Dayang:
			newAccessoryItem = new TriggeredTypeAccessory();
			break;
		case Door_1_Dayang:
			newAccessoryItem = new TriggeredTypeAccessory();
			break;
		default:
			break;
		}
		
		if(newAccessoryItem!=null){
			newAccessoryItem.setUID(uid);
			newAccessoryItem.setAID(aid);
			newAccessoryItem.setType(type);
			newAccessoryItem.setFunctionAmount(functionAmount);
		}
		
		return newAccessoryItem;
	}
	
	/**
	 * Same type-to-class mapping as the four-argument overload, plus the database primary key and
	 * avatar path; a type added to one switch must also be added to the other or the overloads
	 * will build different classes.
	 */
	public static Accessory newAccessory(int databasePrimaryKey, String uid, int aid, AccessoryType type, String avatorPath, int functionAmount){
		if(type==null){
			return null;
		}
		
		AccessoryBase newAccessoryItem = null;
		
		switch (type) {
		case GATEWAY:
			newAccessoryItem = new GatewayAccessory();
			break;
		case LIGHT:
			newAccessoryItem = new LightingAccessory();
			break;
		case PLUG:
			newAccessoryItem = new SmartPlugAccessory();
			break;
		case IPCAM:
		case IPCAMERA_SENSOR:
			newAccessoryItem = new IPCamAccessory();
			break;
		case DOOR_SENSOR:
		case SMOKE_SENSOR:
		case WATERLEAK_SENSOR:
		case PIR_SENSOR:
		case GAS_SENSOR:
		case VIBRATE_SENSOR:
		case LEAK_SENSOR:
		case AIR_CONDITIONER:
		case SIREN_SENSOR:
			newAccessoryItem = new TriggeredTypeAccessory();
			break;
		case Light_1_Dayang:
			newAccessoryItem = new DayangLighting1Accessory();
			break;
		case Light_2_Dayang:
			newAccessoryItem = new DayangLighting2Accessory();
			break;
		case Plug_1_Dayang:
		case Plug_2_Dayang:
			newAccessoryItem = new DayangPlug1Accessory();
			break;
		case PIR_1_Dayang:
			newAccessoryItem = new TriggeredTypeAccessory();
			break;
		case Door_1_Dayang:
			newAccessoryItem = new TriggeredTypeAccessory();
			break;
		case BOX:
			newAccessoryItem = new BoxAccessory();
			break;
		default:
			break;
		}
		
		if(newAccessoryItem!=null){
			newAccessoryItem.setDatabasePrimaryKey(databasePrimaryKey);
			newAccessoryItem.setUID(uid);
			newAccessoryItem.setAID(aid);
			newAccessoryItem.setType(type);
			newAccessoryItem.setAvatorPath(avatorPath);
			newAccessoryItem.setFunctionAmount(functionAmount);
		}
		
		return newAccessoryItem;
	}
	
	/**
	 * Calls the static edit method of the class matching the accessory's type after casting to it,
	 * so the object's class must fit its type or a ClassCastException follows. Accessories with a
	 * null function-status list, and types without a case such as IPCAM and BOX, pass through
	 * untouched; the same object is returned in every case.
	 */
	public static Accessory editAccessory(Accessory editAccessoryItem){
		
		if(editAccessoryItem.getFunctionStatus() != null) {
			switch(editAccessoryItem.getType()) {
				case PLUG:
					SmartPlugAccessory.editAccessory((SmartPlugAccessory) editAccessoryItem);
					break;
				case LIGHT:
					LightingAccessory.editAccessory((LightingAccessory) editAccessoryItem);
					break;
				case GATEWAY:
					GatewayAccessory.editAccessory((GatewayAccessory) editAccessoryItem);
					break;
				case DOOR_SENSOR:
				case SMOKE_SENSOR:
				case WATERLEAK_SENSOR:
				case PIR_SENSOR:
				case GAS_SENSOR:
				case VIBRATE_SENSOR:
				case LEAK_SENSOR:
				case SIREN_SENSOR:
					TriggeredTypeAccessory.editAccessory((TriggeredTypeAccessory) editAccessoryItem);
					break;
				case AIR_CONDITIONER:
					// newAccessory builds AIR_CONDITIONER as TriggeredTypeAccessory, so the
					// instanceof test lets a SampoAirConditionerAccessory created elsewhere reach
					// its own handler.
					if(editAccessoryItem instanceof SampoAirConditionerAccessory){
						SampoAirConditionerAccessory.editAccessory((SampoAirConditionerAccessory) editAccessoryItem);
					}else{
						TriggeredTypeAccessory.editAccessory((TriggeredTypeAccessory) editAccessoryItem);
					}
					break;
				case Light_1_Dayang:
					DayangLighting1Accessory.edit1Accessory((DayangLighting1Accessory) editAccessoryItem);
					break;
				case Light_2_Dayang:
					DayangLighting2Accessory.edit2Accessory((DayangLighting2Accessory) editAccessoryItem);
					break;
				case PIR_1_Dayang:
				case Door_1_Dayang:
					TriggeredTypeAccessory.editAccessory((TriggeredTypeAccessory) editAccessoryItem);
					break;
				case Plug_1_Dayang:
				case Plug_2_Dayang:
					DayangPlug1Accessory.edit1Accessory((DayangPlug1Accessory) editAccessoryItem);
					break;
				default:
					break;
			}
		}
		return editAccessoryItem;
	}
	
	/**
	 * Parses nAmount records: AID byte, four type bytes, function-count byte, then that many
	 * blocks of function code, value count and two bytes per value. An accessory with two
	 * functions holding one and three values takes 6 + (2 + 2) + (2 + 6) = 18 bytes. A slot stays
	 * null when the type is unknown or the header does not fit, and null is returned when nAmount
	 * is zero or the data is null.
	 */
	public static Accessory[] byteTo_N_19_24_DataInfo(String uid, int nAmount, byte[] nN_DataInfo){
		Accessory parseAccessoryData[] = null;
		if((nAmount != 0)&&(nN_DataInfo != null)){
			parseAccessoryData = new Accessory[nAmount];
			int idx = 0;
			for(int nCount=0; nCount<nAmount; nCount++){
				parseAccessoryData[nCount] = null;
				// Six bytes form the fixed header; once this fails idx stops moving, so every
				// later slot also logs the length error and stays null.
				if(idx + 6 <= nN_DataInfo.length){
					int pAID = nN_DataInfo[idx++]&0xFF;						 
					byte[] AccessoryType_Byte = new byte[4];
					System.arraycopy(nN_DataInfo, idx, AccessoryType_Byte, 0, AccessoryType_Byte.length);
					int pAccessoryType = Packet.byteArrayToInt_Little(AccessoryType_Byte);
					idx+=AccessoryType_Byte.length;
					// Unlike the Add variant the count byte is not masked, so a stored byte above
					// 127 reads as negative.
					int pFunctionAmount = nN_DataInfo[idx++];
					parseAccessoryData[nCount] = newAccessory(uid, pAID, AccessoryType.map(pAccessoryType), pFunctionAmount);
					if(parseAccessoryData[nCount] == null){
						Glog.E("byteTo_N_19_24_DataInfo", "Unknown accessory type:"+pAccessoryType);
						// Skips the unknown accessory's function blocks so the next record starts
						// at the right offset: one byte for the code, then the value count read
						// and doubled into a byte length.
						for(int kCount=0; (kCount<pFunctionAmount) && ((idx+2) <= nN_DataInfo.length); kCount++){
							idx++;
							idx += 2 * (nN_DataInfo[idx++]&0xFF);
						}
						continue;
					}
					// The bound is the function amount stored on the accessory, and reading stops
					// early when fewer than two bytes remain for a code and count.
					for(int kCount=0;
						(kCount<parseAccessoryData[nCount].getFunctionAmount()) &&
						((idx+2) <= nN_DataInfo.length);
						kCount++){
						Function_Status functionStatus = new Function_Status();
						functionStatus.nFunctionCode = nN_DataInfo[idx++]&0xFF;
						functionStatus.nFunctionCodeAmount = nN_DataInfo[idx++]&0xFF;
						// each function value takes 2 bytes
						byte[] buff_V_FCI = new byte[2 * functionStatus.nFunctionCodeAmount];
						// A block whose values overrun the data ends this accessory's functions,
						// leaving idx just past its code and count bytes.
						if(idx + buff_V_FCI.length > nN_DataInfo.length){
							break;
						}
						System.arraycopy(nN_DataInfo, idx, buff_V_FCI, 0, buff_V_FCI.length);
						idx+=buff_V_FCI.length;
						functionStatus._V_FCI = buff_V_FCI;
						// Appends when the list has no entry at this position yet and overwrites
						// when it does, so statuses follow their order in the data.
						if(parseAccessoryData[nCount].getFunctionStatus().size()<=kCount){
							parseAccessoryData[nCount].getFunctionStatus().add(kCount, functionStatus);
						}else{
							parseAccessoryData[nCount].getFunctionStatus().set(kCount, functionStatus);
						}
					}
					
					parseAccessoryData[nCount] = editAccessory(parseAccessoryData[nCount]);
				}else{
					Glog.E("byteTo_N_19_24_DataInfo", "Data length Error");
				}
			}
		}
		return parseAccessoryData;
	}
	
	/**
	 * Refreshes an existing array in place with the same record layout: record n is compared by
	 * AID and mapped type with element n, and the same array is returned. Function blocks are
	 * always read so the offset stays aligned, but only a matching element receives them. Null is
	 * returned when nAmount is zero or the data is null, even though an array was given.
	 */
	public static Accessory[] byteTo_N_19_24_DataInfoAdd(String uid, int nAmount, byte[] nN_DataInfo, Accessory accessory[]){
		Accessory parseAccessoryData[] = null;
		if((nAmount != 0)&&(nN_DataInfo != null)){
			parseAccessoryData = accessory;
			int idx = 0;
			// Stops at whichever is shorter, the declared record count or the array.
			for(int nCount=0; nCount<nAmount && nCount<parseAccessoryData.length; nCount++){
				if(idx + 6 <= nN_DataInfo.length){
					int pAID = nN_DataInfo[idx++]&0xFF;						 
					byte[] AccessoryType_Byte = new byte[4];
					System.arraycopy(nN_DataInfo, idx, AccessoryType_Byte, 0, AccessoryType_Byte.length);
					int pAccessoryType = Packet.byteArrayToInt_Little(AccessoryType_Byte);
					idx+=AccessoryType_Byte.length;
					byte pFunctionAmount = nN_DataInfo[idx++];
					boolean isMatch = parseAccessoryData[nCount].getAID()==pAID &&
							parseAccessoryData[nCount].getType()==AccessoryType.map(pAccessoryType);
					
					for(
						int kCount=0;
						(kCount<(pFunctionAmount&0xFF)) &&
						((idx+2) <= nN_DataInfo.length);
						kCount++){
						
						Function_Status functionStatus = new Function_Status();
						functionStatus.nFunctionCode = nN_DataInfo[idx++]&0xFF;
						functionStatus.nFunctionCodeAmount = nN_DataInfo[idx++]&0xFF;
						// each function value takes 2 bytes
						byte[] buff_V_FCI = new byte[2 * functionStatus.nFunctionCodeAmount];
						if(idx + buff_V_FCI.length > nN_DataInfo.length){
							break;
						}
						System.arraycopy(nN_DataInfo, idx, buff_V_FCI, 0, buff_V_FCI.length);
						idx+=buff_V_FCI.length;
						functionStatus._V_FCI = buff_V_FCI;
						boolean isAdd=true;
						// Continuing only after the copy means a mismatched record's value bytes
						// are still consumed.
						if(!isMatch){
							continue;
						}
						
						// A block replaces the first status with the same function code; otherwise
						// it is inserted at position kCount.
						for(int i=0;i<parseAccessoryData[nCount].getFunctionStatus().size();i++){
							if(parseAccessoryData[nCount].getFunctionStatus().get(i).nFunctionCode==functionStatus.nFunctionCode){
								parseAccessoryData[nCount].getFunctionStatus().set(i, functionStatus);
								isAdd=false;
								break;
							}
						}
						if(isAdd){
							parseAccessoryData[nCount].getFunctionStatus().add(kCount, functionStatus);
						}
					}
					
					// editAccessory also runs for mismatched elements, whose statuses are
					// unchanged.
					parseAccessoryData[nCount] = editAccessory(parseAccessoryData[nCount]);
				}else{
					Glog.E("byteTo_N_19_24_DataInfo", "Data length Error");
				}
			}
		}
		return parseAccessoryData;
	}
	
	/**
	 * Builds a fresh accessory for each record, each holding one function: AID, four type bytes,
	 * code, count, then count values whose per-value byte length CommandSettings gives for that
	 * type and code. If that length were 2 and the count 3, the record would span 7 + 6 = 13
	 * bytes. An unknown type or short data makes the whole call return null; otherwise
	 * parse_N_27_28_AccMerger combines the results.
	 */
	public static Accessory[] parse_N_27_28_DataInfo(String uid, int nAmount, byte[] nN_DataInfo){
		
		Accessory parseAccessoryData[] = null;
		
		
		if(nAmount==0){
			return parseAccessoryData;
		}
		
		// nAmount is 'AID&Type'
		parseAccessoryData = new AccessoryBase[nAmount];
		
		int idx = 0;
		int idxAID = 0;
		for(int nCount=0; nCount<nAmount; nCount++){

			if(idx + 7 <= nN_DataInfo.length){
				
				int pAID = nN_DataInfo[idx++]&0xFF;						 
				byte[] AccessoryType_Byte = new byte[4];
				System.arraycopy(nN_DataInfo, idx, AccessoryType_Byte, 0, AccessoryType_Byte.length);
				int pAccessoryType = Packet.byteArrayToInt_Little(AccessoryType_Byte);
				idx+=AccessoryType_Byte.length;
				// The function amount starts at 1 because each record carries one function; the
				// merger adds one per status it folds in.
				parseAccessoryData[nCount] = newAccessory(uid, pAID, AccessoryType.map(pAccessoryType), 1);
				
				if(parseAccessoryData[nCount]==null){
					return null;
				}
				
				boolean isFoundAcc = false;
				
				// Compares the new accessory with the parsed AID and type; on a mismatch no
				// function bytes are read and idx is set back to idxAID.
				if(parseAccessoryData[nCount].getAID()==pAID &&
						parseAccessoryData[nCount].getType()==AccessoryType.map(pAccessoryType)){
					isFoundAcc = true;
				}
				
				if(isFoundAcc){
					Function_Status functionStatus = new Function_Status();
					functionStatus.nFunctionCode = nN_DataInfo[idx++]&0xFF;
					functionStatus.nFunctionCodeAmount = nN_DataInfo[idx++]&0xFF;

					int transfer_code_len = CommandSettings.getDefine().getFunctionCodeTransferCodeLength(
							AccessoryType.map(pAccessoryType), 
							functionStatus.nFunctionCode);
					byte[] buff_V_FCI = new byte[transfer_code_len * functionStatus.nFunctionCodeAmount];
					if(idx + buff_V_FCI.length > nN_DataInfo.length){
						Glog.E("parse_N_27_28_DataInfo", "Data length Error");
						return null;
					}
					System.arraycopy(nN_DataInfo, idx, buff_V_FCI, 0, buff_V_FCI.length);
					idx+=buff_V_FCI.length;
					functionStatus._V_FCI = buff_V_FCI;
					
					parseAccessoryData[nCount].getFunctionStatus().add(functionStatus);
					
					idxAID+=idx;
					
				}else{
					idx = idxAID;
					Glog.E("parse_N_27_28_DataInfo", "Find by "+nCount+":not found this 'AID':"+pAID+" and 'Type':"+
							pAccessoryType);
				}
				
			}else{
				Glog.E("parse_N_27_28_DataInfo", "Data length Error");
				return null;
			}
		}
		
		parseAccessoryData = parse_N_27_28_AccMerger(parseAccessoryData);
		
		return parseAccessoryData;
	}
	
	/**
	 * If has same UID, AID, Type's (FunctionStatus)Accessory, merge FunctionStatus
	 */
	public static Accessory[] parse_N_27_28_AccMerger(Accessory parseAccessoryData[]){
		
		// Copies the array into a list so merged entries can be removed while scanning.
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		
		for(int i=0;i<parseAccessoryData.length;i++){
			pN_Accessory.add(parseAccessoryData[i]);
		}
		
		// Only neighbouring entries are compared, so records for one accessory merge only when
		// consecutive in the data. After a merge the next entry is removed and i steps back so the
		// same entry meets its new neighbour: A(code 1), A(code 2), B becomes A holding codes 1
		// and 2 with function amount 2, then B.
		for(int i=0;i<pN_Accessory.size();i++){
			if(i+1<pN_Accessory.size()){
				if(pN_Accessory.get(i).getUID().equals(pN_Accessory.get(i+1).getUID())&&
						pN_Accessory.get(i).getAID()==pN_Accessory.get(i+1).getAID()&&
						pN_Accessory.get(i).getType()==pN_Accessory.get(i+1).getType()){
					for(int j=0;j<pN_Accessory.get(i+1).getFunctionStatus().size();j++){
						pN_Accessory.get(i).getFunctionStatus().add(pN_Accessory.get(i+1).getFunctionStatus().get(j));
						pN_Accessory.get(i).setFunctionAmount(pN_Accessory.get(i).getFunctionAmount() + 1);
					}
					pN_Accessory.remove(i+1);
					i--;
				}
			}
		}
		
		// Each surviving accessory goes through editAccessory once, after all merging is done.
		Accessory accessories[] = new AccessoryBase[pN_Accessory.size()];
		
		for(int i=0;i<pN_Accessory.size();i++){
			accessories[i] = pN_Accessory.get(i);
			accessories[i] = editAccessory(accessories[i]);
		}
		return accessories;
	}
	
	/**
	 * Updates an existing array in place from 27/28 records, matching records to slots by index.
	 * Reading stops at the end of the array, when fewer than seven bytes remain, or when a value
	 * block overruns the data.
	 */
	public static Accessory[] _N_27_28_DataInfoMergerAcc(Accessory _parseAccessoryData[], int nAmount, byte[] nN_DataInfo){
		Accessory parseAccessoryData[] = null;
		parseAccessoryData = _parseAccessoryData;
		int idx = 0;
		int idxAID = 0;
		for(int nCount=0; nCount<nAmount; nCount++){
			if(nCount >= parseAccessoryData.length || idx + 7 > nN_DataInfo.length){
				break;
			}
			int pAID = nN_DataInfo[idx++]&0xFF;						 
			byte[] AccessoryType_Byte = new byte[4];
			System.arraycopy(nN_DataInfo, idx, AccessoryType_Byte, 0, AccessoryType_Byte.length);
			int pAccessoryType = Packet.byteArrayToInt_Little(AccessoryType_Byte);
			idx+=AccessoryType_Byte.length;
			boolean isFoundAcc = false;
			boolean isHas = false;
			Accessory accessory = parseAccessoryData[nCount];
			
			if(accessory.getAID()==pAID &&
					accessory.getType()==AccessoryType.map(pAccessoryType)){
				isFoundAcc = true;
			}
			
			if(isFoundAcc){
				Function_Status functionStatus = new Function_Status();
				functionStatus.nFunctionCode = nN_DataInfo[idx++]&0xFF;
				functionStatus.nFunctionCodeAmount = nN_DataInfo[idx++]&0xFF;
				int transfer_code_len=CommandSettings.getDefine().getFunctionCodeTransferCodeLength(AccessoryType.map(pAccessoryType), functionStatus.nFunctionCode);
				byte[] buff_V_FCI = new byte[transfer_code_len * functionStatus.nFunctionCodeAmount];
				if(idx + buff_V_FCI.length > nN_DataInfo.length){
					break;
				}

				System.arraycopy(nN_DataInfo, idx, buff_V_FCI, 0, buff_V_FCI.length);

				idx+=buff_V_FCI.length;
				
				functionStatus._V_FCI = buff_V_FCI;
				
				// Every status with the same function code is replaced, since the loop does not
				// break; only when none matched is the block appended and the function amount
				// raised by one.
				if(accessory.getFunctionStatus().size()>0){
					for(int i=0;i<accessory.getFunctionStatus().size();i++){
						if(accessory.getFunctionStatus().get(i).nFunctionCode==functionStatus.nFunctionCode){
							accessory.getFunctionStatus().set(i,functionStatus);
							isHas=true;
						}
					}
				}
				
				if(!isHas){
					accessory.setFunctionAmount(accessory.getFunctionAmount() + 1);
					accessory.getFunctionStatus().add(functionStatus);
				}
				
				if(parseAccessoryData[nCount] != null){
					parseAccessoryData[nCount] = editAccessory(accessory);
				}
				
				// idxAID marks where the next unread record starts.
				idxAID = idx;
				
			}else{
				// Returning to idxAID makes the next pass read the same record against the next
				// slot, so nAmount counts slots tried, not records consumed. A record that fits
				// slot 2 but not slot 1 is read at slot 1, rejected, then read again at slot 2.
				idx = idxAID;
			}
		}
		return parseAccessoryData;
	}
	
	/**
	 * Applies 27/28 records to the accessories in parseAccData that belong to uid, searching the
	 * whole list for each record's AID and type instead of going by position. A matched list entry
	 * is replaced by the editAccessory result, and an unmatched record's block is skipped using
	 * the CommandSettings value length. The list is changed in place and returned, untouched when
	 * the data or list is null.
	 */
	public static List<Accessory> _N_27_28_DataInfoMergerAcc(String uid, List<Accessory> parseAccData, int nAmount, byte[] nN_DataInfo){
		
		if((nN_DataInfo != null)&&(parseAccData != null)){
			int idx = 0;
			for(int nCount=0; nCount<nAmount; nCount++){
				// Five bytes cover only the AID and type; the code and count are checked
				// separately, and a short header ends the call.
				if(idx + 5 <= nN_DataInfo.length){
					int pAID = nN_DataInfo[idx++]&0xFF;						 
					byte[] AccessoryType_Byte = new byte[4];
					System.arraycopy(nN_DataInfo, idx, AccessoryType_Byte, 0, AccessoryType_Byte.length);
					int pAccessoryType = Packet.byteArrayToInt_Little(AccessoryType_Byte);
					idx+=AccessoryType_Byte.length;
					
					boolean isFoundAcc = false;
					boolean isHas = false;
					
					for(int accCount=0; accCount<parseAccData.size(); accCount++){
						
						Accessory accessory = parseAccData.get(accCount);
						
						isFoundAcc = false;
						isHas = false;
						
						if(accessory.getUID().equals(uid) &&
								(accessory.getAID()==pAID) &&
								(accessory.getType()==AccessoryType.map(pAccessoryType))){
							isFoundAcc = true;
						}else{
							continue;
						}
						
						if(isFoundAcc){
							
							if(idx + 2 > nN_DataInfo.length){
								return parseAccData;
							}
							
							Function_Status functionStatus = new Function_Status();
							functionStatus.nFunctionCode = nN_DataInfo[idx++]&0xFF;
							functionStatus.nFunctionCodeAmount = nN_DataInfo[idx++]&0xFF;
							int transfer_code_len=CommandSettings.getDefine().getFunctionCodeTransferCodeLength(AccessoryType.map(pAccessoryType), functionStatus.nFunctionCode);
							byte[] buff_V_FCI = new byte[transfer_code_len * functionStatus.nFunctionCodeAmount];
							
							// On overrun the inner loop exits with isFoundAcc still true, so the
							// skip below does not run and the next record is read right after this
							// block's code and count.
							if(!((buff_V_FCI.length + idx) <= nN_DataInfo.length)){
								break;
							}
							
							System.arraycopy(nN_DataInfo, idx, buff_V_FCI, 0, buff_V_FCI.length);
	
							idx+=buff_V_FCI.length;
							
							functionStatus._V_FCI = buff_V_FCI;
							
							if(accessory.getFunctionStatus().size()>0){
								for(int i=0;i<accessory.getFunctionStatus().size();i++){
									if(accessory.getFunctionStatus().get(i).nFunctionCode==functionStatus.nFunctionCode){
										accessory.getFunctionStatus().set(i,functionStatus);
										isHas=true;
									}
								}
							}
							
							if(!isHas){
								accessory.setFunctionAmount(accessory.getFunctionAmount() + 1);
								accessory.getFunctionStatus().add(functionStatus);
							}
							
							if(parseAccData.get(accCount) != null){
								parseAccData.set(accCount, editAccessory(accessory));
							}
							
							// Only the first accessory matching UID, AID and type is updated.
							break;
							
						}
					}
					// isFoundAcc is false here when the list is empty or no entry matched, because
					// the flag is reset for each candidate and the loop breaks right after a
					// match.
					if(!isFoundAcc && idx + 2 <= nN_DataInfo.length){
						int pFunctionCode = nN_DataInfo[idx++]&0xFF;
						int pFunctionCodeAmount = nN_DataInfo[idx++]&0xFF;
						idx += CommandSettings.getDefine().getFunctionCodeTransferCodeLength(AccessoryType.map(pAccessoryType), pFunctionCode) * pFunctionCodeAmount;
					}
				}else{
					return parseAccData;
				}
				
			}
			
		}
		
		return parseAccData;
	}
}
